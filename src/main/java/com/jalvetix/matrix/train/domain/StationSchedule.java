/*
 * Serializable bean that Jackson fills for one stop of a train's schedule; name, arrival,
 * departure and stop-over are all kept as raw text and never parsed into times or numbers, so
 * placeholder values reach the screens unchanged.
 */
package com.jalvetix.matrix.train.domain;

import java.io.Serializable;

/**
 * One stop of a train's schedule as the agent answers it: station name, arrival and departure
 * times ("HH:mm", "----" at the first or last stop) and the stop-over ("2分钟").
 */
public class StationSchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String arrival;
	private String depart;
	private String stopover;

	public String getArrival() {
		return arrival;
	}

	public String getDepart() {
		return depart;
	}

	public String getName() {
		return name;
	}

	public String getStopover() {
		return stopover;
	}

	public void setArrival(String arrival) {
		this.arrival = arrival;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStopover(String stopover) {
		this.stopover = stopover;
	}
}
