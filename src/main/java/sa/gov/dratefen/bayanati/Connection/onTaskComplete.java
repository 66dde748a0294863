/*
 * Callback through which CustomTask hands back the reply line, status and request type.
 */
package sa.gov.dratefen.bayanati.Connection;

public interface onTaskComplete {

    void onTaskCompleted(String response,int responseCode,int type);
}
