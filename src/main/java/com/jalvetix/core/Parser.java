/*
 * Reads a JSON reply into a bare Response through one shared Jackson mapper, which the static
 * block sets to skip unknown fields, so any typed reply can be checked for its envelope alone.
 */
package com.jalvetix.core;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads a reply that carries only the envelope (code, message, msg) into a plain Response.
 */
public class Parser {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static Response parse(String json) throws IOException {
		return mapper.readValue(json, Response.class);
	}

	public static Response parse(InputStream in) throws IOException {
		try {
			return mapper.readValue(in, Response.class);
		} finally {
			if (in != null) {
				// The stream is closed even when reading fails, so callers must not reuse it
				// afterwards.
				in.close();
			}
		}
	}
}
