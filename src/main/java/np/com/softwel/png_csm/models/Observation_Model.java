/*
 * Holds one observation as plain mutable state: an int id, eight text fields and three coordinate
 * doubles. The text fields are form_id, type, location, observation_category, observation_notes,
 * quality_rating, bridge_code and date. Every field is public and also has a getter and a setter
 * that store the argument unchanged, with no validation or derived values. Its fields match
 * Construction_Observation_Model except that it uses type instead of const_type and has no uuid or
 * multiple_obs_note.
 */
package np.com.softwel.png_csm.models;

public class Observation_Model {
    public int id=0;
    /**
     * Strings default to empty, not null. date is free text whose format is left to the caller.
     */
    public String form_id="", type="", location="", observation_category="", observation_notes="", quality_rating="", bridge_code ="", date="";
    /**
     * A coordinate left unset reads as 0.
     */
    public double latitude=0, longitude=0, elevation=0;

    public String getBridge_code() {
        return bridge_code;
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

    public int getId() {
        return id;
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

    public String getObservation_category() {
        return observation_category;
    }

    public String getObservation_notes() {
        return observation_notes;
    }

    public String getQuality_rating() {
        return quality_rating;
    }

    public String getType() {
        return type;
    }

    public void setBridge_code(String bridge_code) {
        this.bridge_code = bridge_code;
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

    public void setId(int id) {
        this.id = id;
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

    public void setObservation_category(String observation_category) {
        this.observation_category = observation_category;
    }

    public void setObservation_notes(String observation_notes) {
        this.observation_notes = observation_notes;
    }

    public void setQuality_rating(String quality_rating) {
        this.quality_rating = quality_rating;
    }

    public void setType(String type) {
        this.type = type;
    }
}
