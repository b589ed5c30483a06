package com.calvotro.clover_app.helpers;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

/**
 * Test routes for CSRouterTest (in the app this class is generated from the page annotations).
 */
public class CSRouterUrlCollectorImpl implements CSRouterUrlCollector {
    @Override
    public Map<String, Class<?>> getPageActivities() {
        return Collections.singletonMap("/router_test", Activity.class);
    }
}
