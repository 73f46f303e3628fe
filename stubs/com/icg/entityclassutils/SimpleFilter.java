// Stand-in for the entity model library that StatementUtil reads: SQL conditions joined by AND and by OR.
package com.icg.entityclassutils;

import java.util.ArrayList;
import java.util.List;

public class SimpleFilter {
    private List<String> andRrestrictions = new ArrayList<String>();
    private List<String> orRrestrictions = new ArrayList<String>();

    public List<String> getAndRrestrictions() {
        return andRrestrictions;
    }

    public List<String> getOrRrestrictions() {
        return orRrestrictions;
    }
}
