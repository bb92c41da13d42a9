/*
 * Holds one construction observation record as plain mutable state: an int id, ten text fields and
 * three coordinate doubles. Each value is a public field and also has a getter and setter pair.
 * Nothing is validated or derived, and every setter just stores its argument, so the object
 * carries whatever a caller last wrote. It has the same fields as Observation_Model plus uuid and
 * multiple_obs_note, with const_type where that class has type.
 */
package np.com.softwel.png_csm.models;

public class Construction_Observation_Model {
    /**
     * Starts at 0. Nothing here assigns an id, so a record keeps 0 until setCons_id or a direct
     * field write gives it one.
     */
    public int cons_id=0;
    /**
     * Every string starts as the empty string rather than null, so a fresh instance can be read
     * without null checks. A setter given null replaces that default with null.
     */
    public String uuid = "", form_id ="", observation_category="", const_type="", location="", observation_notes="", quality_rating="", bridge_code ="", date="", multiple_obs_note="";
    /**
     * Coordinates default to 0, which cannot be told apart from a real reading of 0. No range is
     * enforced on latitude or longitude.
     */
    public double latitude=0, longitude=0, elevation=0;

    public String getBridge_code() {
        return bridge_code;
    }

    public int getCons_id() {
        return cons_id;
    }

    public String getConst_type() {
        return const_type;
    }

    public String getDate() {
        return date;
    }

    public double getElevation() {
        return elevation;
    }

    public String getForm_id() {
        return form_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMultiple_obs_note() {
        return multiple_obs_note;
    }

    public String getObservation_category() {
        return observation_category;
    }

    public String getObservation_notes() {
        return observation_notes;
    }

    public String getQuality_rating() {
        return quality_rating;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBridge_code(String bridge_code) {
        this.bridge_code = bridge_code;
    }

    public void setCons_id(int cons_id) {
        this.cons_id = cons_id;
    }

    public void setConst_type(String const_type) {
        this.const_type = const_type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMultiple_obs_note(String multiple_obs_note) {
        this.multiple_obs_note = multiple_obs_note;
    }

    public void setObservation_category(String observation_category) {
        this.observation_category = observation_category;
    }

    public void setObservation_notes(String observation_notes) {
        this.observation_notes = observation_notes;
    }

    public void setQuality_rating(String quality_rating) {
        this.quality_rating = quality_rating;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
