/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.struts.httpmethod;

public enum HttpMethod {
    GET, POST
}
