/*
 * Represents one request, either as a list row with only number, date and status, or as a full
 * record that also carries the personal, job and qualification sections. Its values are set only
 * by the constructors and read through getters.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class MyRequest {

    String Id = "";
    String reqNo = "";
    String reqDate = "";
    String reqStatus = "";
    String reqStatusId = "";
    String rejectedReason = "";

    PersonalObj personalObj;
    /**
     * JobObj with the request's job section; it stays null when the short constructor is used.
     */
    JobObj jopInfo ;
    QualificationObj qualificationObj ;

    /**
     * Leaves Id and rejectedReason as "" and the three section objects null, so callers must check
     * them before use.
     */
    public MyRequest(String reqNO, String reqDate, String reqStatus, String reqStatusId) {
        this.reqNo = reqNO;
        this.reqDate = reqDate;
        this.reqStatus = reqStatus;
        this.reqStatusId = reqStatusId;
    }

    /**
     * The ID is stored as Id, and the three section objects are kept as references rather than
     * copies.
     */
    public MyRequest(String ID, String reqNo, String reqDate, String reqStatus, String reqStatusId, String rejectedReason, PersonalObj personalObj, JobObj jopInfo, QualificationObj qualificationObj) {
        this.Id = ID;
        this.reqNo = reqNo;
        this.reqDate = reqDate;
        this.reqStatus = reqStatus;
        this.reqStatusId = reqStatusId;
        this.rejectedReason = rejectedReason;
        this.personalObj = personalObj;
        this.jopInfo = jopInfo;
        this.qualificationObj = qualificationObj;
    }

    public String getId() {
        return Id;
    }

    public String getRejectedReason() {
        return rejectedReason;
    }

    public PersonalObj getPersonalObj() {
        return personalObj;
    }

    public JobObj getJopInfo() {
        return jopInfo;
    }

    public QualificationObj getQualificationObj() {
        return qualificationObj;
    }

    public String getReqNo() {
        return reqNo;
    }

    public String getReqDate() {
        return reqDate;
    }

    public String getReqStatus() {
        return reqStatus;
    }

    public String getReqStatusId() {
        return reqStatusId;
    }
}
