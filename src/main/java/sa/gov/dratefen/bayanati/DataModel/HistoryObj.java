/*
 * Holds one history row (action, date, department, job ID, job name, rank) for display through
 * getters.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class HistoryObj {

  String action = "";
  String date = "";
  String department = "";
  String job_ID = "";
  String job_name = "";
  String rank = "";

    /**
     * Overwrites all six "" defaults, so a null argument ends up stored as null.
     */
    public HistoryObj(String action, String date, String department, String job_ID, String job_name, String rank) {
        this.action = action;
        this.date = date;
        this.department = department;
        this.job_ID = job_ID;
        this.job_name = job_name;
        this.rank = rank;
    }

    public String getAction() {
        return action;
    }

    public String getDate() {
        return date;
    }

    public String getDepartment() {
        return department;
    }

    public String getJob_ID() {
        return job_ID;
    }

    public String getJob_name() {
        return job_name;
    }

    public String getRank() {
        return rank;
    }
}
