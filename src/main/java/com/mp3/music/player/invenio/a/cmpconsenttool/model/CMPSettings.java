/*
 * A mutable, serializable holder for three consent settings: a subject-to-GDPR value, a consent
 * tool URL and a consent string. The constructor sets all three and each field has a getter and a
 * setter with no checks, so any of them may be null.
 */
package com.mp3.music.player.invenio.a.cmpconsenttool.model;

import java.io.Serializable;

public class CMPSettings implements Serializable {
    private SubjectToGdpr subjectToGdpr;
    private String consentToolUrl;
    private String consentString;

    /**
     * Serialization through Serializable also needs each field's type to be serializable, so a
     * change to the field types must keep that.
     */
    public CMPSettings(SubjectToGdpr subjectToGdpr, String consentToolUrl, String consentString) {
        this.subjectToGdpr = subjectToGdpr;
        this.consentToolUrl = consentToolUrl;
        this.consentString = consentString;
    }

    public SubjectToGdpr getSubjectToGdpr() {
        return subjectToGdpr;
    }

    public void setSubjectToGdpr(SubjectToGdpr subjectToGdpr) {
        this.subjectToGdpr = subjectToGdpr;
    }

    public String getConsentToolUrl() {
        return consentToolUrl;
    }

    public void setConsentToolUrl(String consentToolUrl) {
        this.consentToolUrl = consentToolUrl;
    }

    public String getConsentString() {
        return consentString;
    }

    public void setConsentString(String consentString) {
        this.consentString = consentString;
    }
}
