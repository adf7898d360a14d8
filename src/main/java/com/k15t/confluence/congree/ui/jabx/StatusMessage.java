/*
 * Message holder whose only defined severity is Error.
 */
package com.k15t.confluence.congree.ui.jabx;

public class StatusMessage {

    public enum Severity {
        Error
    }
}
