/*
 * Has three states: unknown, disabled and enabled.
 */
package com.mp3.music.player.invenio.a.cmpconsenttool.model;

/** Whether the user falls under the GDPR, as the consent tool reports it. */
public enum SubjectToGdpr {
    CMPGDPRUnknown, CMPGDPRDisabled, CMPGDPREnabled
}
