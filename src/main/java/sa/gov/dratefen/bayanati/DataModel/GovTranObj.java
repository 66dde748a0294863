/*
 * Holds one government transaction as six strings, covering its number, date, department, subject,
 * status and last update. The constructor stores every value as given, and getters are the only
 * accessors, so dates stay unparsed text.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class GovTranObj {

    String transaction_number;
    String transaction_date;
    String transaction_department;
    String transaction_subject;
    String transaction_status ;
    String transaction_last_update  ;

    /**
     * Parameter order must match the field order; since every parameter is a String, a swapped
     * pair compiles silently and null is kept as null.
     */
    public GovTranObj(String transaction_number, String transaction_date, String transaction_department, String transaction_subject, String transaction_status, String transaction_last_update) {
        this.transaction_number = transaction_number;
        this.transaction_date = transaction_date;
        this.transaction_department = transaction_department;
        this.transaction_subject = transaction_subject;
        this.transaction_status = transaction_status;
        this.transaction_last_update = transaction_last_update;
    }

    public String getTransaction_number() {
        return transaction_number;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getTransaction_department() {
        return transaction_department;
    }

    public String getTransaction_subject() {
        return transaction_subject;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    public String getTransaction_last_update() {
        return transaction_last_update;
    }
}
