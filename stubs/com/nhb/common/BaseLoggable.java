// Stand-in for nhb-common's BaseLoggable: hands logging on to SLF4J.
package com.nhb.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseLoggable {
    public Logger getLogger() {
        return LoggerFactory.getLogger(getClass());
    }
}
