/*
 * An immutable holder for a communication request: the constructor sets seven strings once and the
 * getters hand them back. There are no setters, checks or defaults, so nulls pass straight
 * through.
 */
package sa.gov.dratefen.bayanati.DataModel;

/**
 * One communication ("tawasol") request. All values are stored exactly as passed.
 */
public class TwasolObj {

    /**
     * id and number are separate fields. Nothing derives one from the other or checks that either
     * is unique.
     */
    String id;
    String number;
    String date;
    String type;
    String subject;
    String status;
    String details;

    public TwasolObj(String id, String number, String date, String type, String subject, String status,
                     String details) {
        this.id = id;
        this.number = number;
        this.date = date;
        this.type = type;
        this.subject = subject;
        this.status = status;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getStatus() {
        return status;
    }

    public String getDetails() {
        return details;
    }
}
