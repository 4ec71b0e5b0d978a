/*
 * Envelope whose trains list holds one AvailableTrainInfo per train found; the list stays null
 * when the reply has no trains property.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.matrix.train.domain.AvailableTrainInfo;

import java.util.List;

/**
 * Reply of the agent's train search (/pur/train/number.json): the trains between two stations on
 * one date, with their seat classes.
 */
public class GetTrainSheetResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<AvailableTrainInfo> trains;

	public List<AvailableTrainInfo> getTrains() {
		return trains;
	}

	public void setTrains(List<AvailableTrainInfo> trains) {
		this.trains = trains;
	}
}
