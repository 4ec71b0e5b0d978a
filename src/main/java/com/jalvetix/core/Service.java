/*
 * Holds a service host and a shared Jackson mapper that ignores unknown JSON properties;
 * constructing a Service also sets Request.HOST for every request.
 */
package com.jalvetix.core;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Service {
    
    private final String host;
    protected static final ObjectMapper mapper;
    
    static {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    
    public Service(String host) {
        this.host = host;
        Request.HOST = host;
    }

    public String getHost() {
        return host;
    }
}
