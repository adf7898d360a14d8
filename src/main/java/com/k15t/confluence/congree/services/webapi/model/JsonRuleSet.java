/*
 * Holds the rule set names that Jackson reads from the JSON property AvailableRuleSets into the
 * annotated field, and hands that same list out through the getter and setter.
 */
package com.k15t.confluence.congree.services.webapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class JsonRuleSet {

    @JsonProperty("AvailableRuleSets")
    private List<String> availableRuleSets;

    public List<String> getAvailableRuleSets() {
        return availableRuleSets;
    }

    public void setAvailableRuleSets(List<String> availableRuleSets) {
        this.availableRuleSets = availableRuleSets;
    }
}
