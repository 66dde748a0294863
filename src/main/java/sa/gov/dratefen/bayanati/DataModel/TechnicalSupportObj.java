/*
 * An immutable holder for a support request: the constructor sets all seven strings once, and with
 * no setters a built object never changes. Nothing is checked or defaulted, so a null or empty
 * argument comes back unchanged from its getter.
 */
package sa.gov.dratefen.bayanati.DataModel;

/**
 * One technical support request. All values are stored exactly as passed.
 */
public class TechnicalSupportObj {

    String number;
    String supject;
    String details;
    String status;
    /**
     * Nothing ties statusID to the status text. Each is stored on its own, so they agree only if
     * the caller passes matching values.
     */
    String statusID;
    String date;
    String time;

    public TechnicalSupportObj(String number, String supject, String details, String status, String statusID,
                               String date, String time) {
        this.number = number;
        this.supject = supject;
        this.details = details;
        this.status = status;
        this.statusID = statusID;
        this.date = date;
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public String getSupject() {
        return supject;
    }

    public String getDetails() {
        return details;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusID() {
        return statusID;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
