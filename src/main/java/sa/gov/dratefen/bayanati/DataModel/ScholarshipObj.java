/*
 * Holds one request's department, type, date and status as strings. They are set only through the
 * constructor and read through getters, and are stored exactly as passed, including null.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class ScholarshipObj {

    String department, request_type, request_date, request_status;

    public ScholarshipObj(String department, String request_type, String request_date, String request_status) {
        this.department = department;
        this.request_type = request_type;
        this.request_date = request_date;
        this.request_status = request_status;
    }

    public String getDepartment() {
        return department;
    }

    public String getRequest_type() {
        return request_type;
    }

    public String getRequest_date() {
        return request_date;
    }

    public String getRequest_status() {
        return request_status;
    }
}
