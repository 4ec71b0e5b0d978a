package com.jalvetix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.train.domain.TrainSheet;

import java.util.List;

/**
 * Sme reply of a train search: one sheet (train and its tickets) per train.
 */
public class GetTrainSheetsResponse extends Response {

	private static final long serialVersionUID = 1L;

	public List<TrainSheet> data;
}
