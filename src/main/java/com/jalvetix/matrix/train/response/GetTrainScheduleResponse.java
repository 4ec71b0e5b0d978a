/*
 * Envelope whose stations list holds one StationSchedule per stop, in the order the agent sends
 * them, so the first element is the departure station.
 */
package com.jalvetix.matrix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.matrix.train.domain.StationSchedule;

import java.util.List;

/**
 * Reply of the agent's schedule query: every stop of one train, in running order.
 */
public class GetTrainScheduleResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<StationSchedule> stations;

	public List<StationSchedule> getStations() {
		return stations;
	}

	public void setStations(List<StationSchedule> stations) {
		this.stations = stations;
	}
}
