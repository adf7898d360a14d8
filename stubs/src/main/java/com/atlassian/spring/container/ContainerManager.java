/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.spring.container;

import org.springframework.context.ApplicationContext;

/** The host's components by bean name. */
public class ContainerManager {

    private static ApplicationContext context;

    /** Called by the host when its context is up. */
    public static void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static Object getComponent(String name) {
        return context.getBean(name);
    }
}
