/*
 * Groups four strings for one report entry: report_name, date, time and update_status. Each is
 * public and also has a getter and setter.
 */
package np.com.softwel.png_csm.models;

public class ReportListviewModel {
    /**
     * Unlike the other models, these fields have no initializer, so each starts as null and its
     * getter returns null until set.
     */
    public String report_name, date, time, update_status;

    public String getDate() {
        return date;
    }

    public String getReport_name() {
        return report_name;
    }

    public String getTime() {
        return time;
    }

    public String getUpdate_status() {
        return update_status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUpdate_status(String update_status) {
        this.update_status = update_status;
    }
}
