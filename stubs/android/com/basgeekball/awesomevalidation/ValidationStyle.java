/*
 * Stand-in for com.basgeekball.awesomevalidation.ValidationStyle of the AwesomeValidation form
 * library, which no registry serves here; the README names it among the stand-ins.
 * Only the style names exist; AwesomeValidation shows every style as a field error (BASIC).
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC,
    COLORATION,
    UNDERLABEL,
    TEXT_INPUT_LAYOUT
}
