/*
 * Holds the job section of a request, both as read from the server and as edited before
 * submission. The constructors pass most values through changeData, which turns placeholder values
 * into "". Previous government entities are kept twice, as a LookupObj list for display and as a
 * JSON fragment string for sending, and the two are updated by separate methods. checkData
 * validates the required fields, fills errorMsg and reports whether anything is missing.
 */
package sa.gov.dratefen.bayanati.DataModel;

import java.util.ArrayList;

public class JobObj {

    String degree = "";
    String jobTitle = "";
    String jobTitleId = "";
    String isWorking = "";
    String hireDate = "";
    String startDate = "";
    /**
     * checkData treats "1" as previous services declared and then requires previousGov to be
     * non-empty.
     */
    String prevouisServices = "";
    /**
     * Read by getPreviousGovString; setPreviousGov replaces this reference, while addToPreGovJSON
     * leaves it untouched.
     */
    ArrayList<LookupObj> previousGov = new ArrayList<>();
    /**
     * "" means no entries yet; otherwise it holds comma-joined objects with no enclosing brackets.
     */
    String previousGovJSON = "";
    boolean dataStatus = false;

    String incidentDate = "";
    String desNo = "";
    String incidentName = "";
    String desDate  = "";
    String workPlace  = "";

    /**
     * Written only by checkData and never reset, so after a passing check it still holds the
     * previous message.
     */
    String errorMsg = "";

    /**
     * Unlike the other strings it starts as null, so callers must handle null.
     */
    String hintMsg ;

    String jobAdminWorkPlace = "" ;
    String jobAdminWorkPlaceId = "" ;



    public JobObj() {
    }


    /**
     * Stores values raw without changeData, so "NA" or "0" stay as they are, and the admin work
     * place fields stay "".
     */
    public JobObj(String degree, String jobTitle, String jobTitleId, String isWorking, String hireDate, String startDate) {
        this.degree = degree;
        this.jobTitle = jobTitle;
        this.jobTitleId = jobTitleId;
        this.isWorking = isWorking;
        this.hireDate = hireDate;
        this.startDate = startDate;
    }

    /**
     * changeData is applied to every field except isWorking, so a "0" degree becomes "" while a
     * "0" isWorking is kept. The admin work place id stays "", so checkData fails on it until it
     * is set.
     */
    public JobObj(String degree, String jobTitle, String jobTitleId, String isWorking, String hireDate, String startDate, String prevouisServices) {
        this.degree = changeData(degree);
        this.jobTitle = changeData(jobTitle);
        this.jobTitleId = changeData(jobTitleId);
        this.isWorking = isWorking;
        this.hireDate = changeData(hireDate);
        this.startDate = changeData(startDate);
        this.prevouisServices = changeData(prevouisServices);
    }

    public JobObj(String degree, String jobTitle, String jobTitleId, String isWorking, String hireDate, String startDate, String prevouisServices, String jobAdminWorkPlace, String jobAdminWorkPlaceId) {
        this.degree = changeData(degree);
        this.jobTitle = changeData(jobTitle);
        this.jobTitleId = changeData(jobTitleId);
        this.isWorking = isWorking;
        this.hireDate = changeData(hireDate);
        this.startDate = changeData(startDate);
        this.prevouisServices = changeData(prevouisServices);
        this.jobAdminWorkPlace = changeData(jobAdminWorkPlace);
        this.jobAdminWorkPlaceId = changeData(jobAdminWorkPlaceId);
    }

    /**
     * Leaves prevouisServices and the admin work place fields at "", so checkData on such an
     * object returns true unless they are set afterwards.
     */
    public JobObj(String degree, String jobTitle, String jobTitleId, String isWorking, String hireDate, String startDate,
            String incDate, String incName ,String decNo, String decDate , String workPlace) {
        this.degree = changeData(degree);
        this.jobTitle = changeData(jobTitle);
        this.jobTitleId = changeData(jobTitleId);
        this.isWorking = isWorking;
        this.hireDate = changeData(hireDate);
        this.startDate = changeData(startDate);

        this.incidentName = changeData(incName);
        this.incidentDate = changeData(incDate);
        this.desDate = changeData(decDate);
        this.desNo = changeData(decNo);
        this.workPlace = changeData(workPlace);

    }

    public String getJobAdminWorkPlace() {
        return jobAdminWorkPlace;
    }

    public void setJobAdminWorkPlace(String jobAdminWorkPlace) {
        this.jobAdminWorkPlace = jobAdminWorkPlace;
    }

    public String getJobAdminWorkPlaceId() {
        return jobAdminWorkPlaceId;
    }

    public void setJobAdminWorkPlaceId(String jobAdminWorkPlaceId) {
        this.jobAdminWorkPlaceId = jobAdminWorkPlaceId;
    }

    public String getIncidentDate() {
        return incidentDate;
    }

    public String getDesNo() {
        return desNo;
    }

    public String getIncidentName() {
        return incidentName;
    }

    public String getDesDate() {
        return desDate;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public String getPreviousGovJSON() {
        return previousGovJSON;
    }

    public void setPreviousGovJSON(String previousGovJSON) {
        this.previousGovJSON = previousGovJSON;
    }

    public String getHintMsg() {
        return hintMsg;
    }

    public void setHintMsg(String hintMsg) {
        this.hintMsg = hintMsg;
    }

    public ArrayList<LookupObj> getPreviousGov() {
        return previousGov;
    }

    /**
     * Joins the names with " - ", so names A, B and C give "A - B - C". The list must not be
     * empty, because get(0) throws IndexOutOfBoundsException.
     */
    public String getPreviousGovString() {
        String preGovs = previousGov.get(0).getName() ;
        for(int i = 1 ; i < previousGov.size() ; i ++)
        {
            preGovs += " - "+ previousGov.get(i).getName();
        }
        return preGovs;
    }

    /**
     * The text is plain JSON; BayanatiWS escapes it when it sends it as a string. orgId is
     * inserted unquoted and orgName is not escaped. Objects are joined with ",\n" and no
     * surrounding brackets. This method does not touch previousGov.
     */
    public void addToPreGovJSON(String orgName,String orgId)
    {
        String jsonString = "{\n" +
                "    \"OrgID\": "+orgId+",\n" +
                "    \"OrgName\": \""+orgName+"\"\n" +
                "  }";

        // The first object goes in without a leading separator, and each later one is prefixed
        // with ",\n".
        if(previousGovJSON.equals("")) previousGovJSON = jsonString;
        else
        {
            previousGovJSON +=",\n"+jsonString;
        }
    }

    /**
     * Clears the list in place, so any caller still holding the list from getPreviousGov also sees
     * it empty; the JSON text is reset as well.
     */
    public void deletePreviousGov() {
        previousGov.clear();
        previousGovJSON ="";
    }

    /**
     * Does not rebuild previousGovJSON, so the two representations can differ after this call.
     */
    public void setPreviousGov(ArrayList<LookupObj> previousGov) {
        this.previousGov = previousGov;
    }

    public boolean isDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(boolean dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobTitleId() {
        return jobTitleId;
    }

    public void setJobTitleId(String jobTitleId) {
        this.jobTitleId = jobTitleId;
    }

    public String getIsWorking() {
        return isWorking;
    }

    public void setIsWorking(String isWorking) {
        this.isWorking = isWorking;
    }

    public String getHireDate() {
        return hireDate;
    }

    public void setHireDate(String hireDate) {
        this.hireDate = hireDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getPrevouisServices() {
        return prevouisServices;
    }

    public void setPrevouisServices(String prevouisServices) {
        this.prevouisServices = prevouisServices;
    }

    // Returns true when required data is missing; errorMsg then holds the message to show
    public boolean checkData() {
        // Starts true so that any missing field leaves the result true; only the complete-data
        // block below can clear it.
        boolean flag = true;

        // Only the first missing field is reported, in this order: admin work place id, degree,
        // title, start date, hire date, working status, previous services. Every checked field
        // must be non-null, because isEmpty would throw on null.
        if (jobAdminWorkPlaceId.isEmpty())
            errorMsg = "الرجاء إدخال مقر عمل الإدارة";
        else if (degree.isEmpty())
            errorMsg = "الرجاء إدخال الدرجة";
        else if (jobTitle.isEmpty() || jobTitleId.isEmpty())
            errorMsg = "الرجاء إدخال المسمى الوظيفي";
        else if (startDate.isEmpty())
            errorMsg = "الرجاء إدخال تاريخ بداية الخدمة في الدولة ";
        else if (hireDate.isEmpty())
            errorMsg = "الرجاء إدخال تاريخ شغل المرتبة";
        else if (isWorking.isEmpty())
            errorMsg = "الرجاء اختيار الوضع الوظيفي";
        else if (prevouisServices.isEmpty())
            errorMsg = "الرجاء تحديد إذا كان هناك خدمات السابقة";


        // Repeats the same emptiness tests, so this block runs only when no message was set above.
        if (!jobAdminWorkPlaceId.isEmpty() && !degree.isEmpty() && !jobTitle.isEmpty()
                && !jobTitleId.isEmpty() && !hireDate.isEmpty() && !startDate.isEmpty()
                && !isWorking.isEmpty() &&!prevouisServices.isEmpty() ) {
            // Example: prevouisServices "1" with an empty previousGov gives true and the entities
            // message. Passing "0" through a constructor turns it into "", which fails the earlier
            // check, whereas setPrevouisServices("0") skips changeData and leads to false.
            if (prevouisServices.equals("1")) {
                if (previousGov.size() == 0) {
                    errorMsg = "الرجاءاختيار الجهات الحكومية للخدمات السابقة" ;
                    flag = true;
                }
                else{
                    flag= false;
                }
             }
             else {
                flag = false;
            }
        }

        return flag;

    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Maps "NA", "0", "NULL" and "null" to "" and returns anything else unchanged (e.g. "Null" is
     * kept). A null argument throws NullPointerException.
     */
    String changeData(String data)
    {
        if(data.equals("NA") || data.equals("0") || data.equals("NULL") || data.equals("null") ) return "";
        else return data;
    }
}
