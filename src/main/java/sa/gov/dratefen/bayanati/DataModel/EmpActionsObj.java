/*
 * Holds one employee action record as six strings, covering the request and decision numbers, the
 * decision and action dates, the action name and the request status. It is filled once by the
 * constructor and exposed only through getters, with no conversion.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class EmpActionsObj {


    String request_number ;
    String decision_number;
    String decision_date ;
    String action_name ;
    String action_date  ;
    String request_status;

    /**
     * All six parameters are Strings, so a swapped argument still compiles; values, including
     * null, are stored exactly as given.
     */
    public EmpActionsObj(String request_number, String decision_number, String decision_date, String action_name, String action_date,
                         String request_status) {
        this.request_number = request_number;
        this.decision_number = decision_number;
        this.decision_date = decision_date;
        this.action_name = action_name;
        this.action_date = action_date;
        this.request_status = request_status;
    }

    public String getRequest_number() {
        return request_number;
    }

    public String getDecision_number() {
        return decision_number;
    }

    public String getDecision_date() {
        return decision_date;
    }

    public String getAction_name() {
        return action_name;
    }

    public String getAction_date() {
        return action_date;
    }

    public String getRequest_status() {
        return request_status;
    }
}
