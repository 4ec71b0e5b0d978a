// Stand-in for the 91 analytics SDK's NdAnalyticsDelegate (com.nd.analytics), written from the
// in-tree NdAnalytics, which only hands it on to the engine.
package com.nd.analytics;

public interface NdAnalyticsDelegate {
}
