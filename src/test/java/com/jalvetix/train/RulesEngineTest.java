/*
 * Runs train rule actions and checks what their parsers leave in DataItemStorage.instance, a
 * static store that data() reads and put() feeds. Actions start by list and action key through
 * ActionHelper, as a side effect of TrainClientService.getTrainList, or from inline rules XML
 * parsed by TFRulesParser. Nothing clears the store between tests, so a key may still hold an item
 * from an earlier test. The last two tests cover the rules file written to the app's cache
 * directory and HtmlUtils.streamToString.
 */
package com.jalvetix.train;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import cn.jalvetix.matrix.common.util.HtmlUtils;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.train.TFLeftTicketResult;
import cn.jalvetix.matrix.model.param.train.TFHtmlParams;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRulesParser;
import cn.jalvetix.matrix.service.IService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.rules.ActionItem;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.rules.DataItemStorage;
import cn.jalvetix.matrix.train.service.TFRulesService;

import com.jalvetix.train.service.TFHtmlService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The rule types of the rules file, run by the synchronous facade against the railway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RulesEngineTest {

	/**
	 * Runs before every test method, so StubServer is started before any action below sends its
	 * request.
	 */
	@Before
	public void setUp() {
		StubServer.start();
	}

	/** Page rules (elements_*, string_to_json_array, json_array_*), a chained auto stream, then JSON rules. */
	@Test
	public void registerPageAndSchools() throws Exception {
		ActionHelper rules = new ActionHelper();
		// Runs the action with these two keys. Each of its parsers stores a result under its
		// storage key, where data() finds it.
		rules.runHandAction("list_action_register", "action_register_init");
		assertArrayEquals(new String[] {"1", "二代身份证"}, data("res_register_card_type").getStringArrayTwoDimensionalData()[0]);
		assertArrayEquals(new String[] {"成人", "1"}, data("res_register_passenger_type").getStringArrayTwoDimensionalData()[0]);
		assertArrayEquals(new String[] {"M", "F"}, data("res_register_gender_type").getStringArrayData());
		assertEquals(32, data("res_register_token").getStringData().length());
		assertEquals(DataItem.DATA_STREAM, data("res_register_verify_code").dataType);

		// The province code goes into the shared store before the school action runs, so it is
		// already there when that action needs it.
		put("key_register_input_province_code", "11");
		rules.runHandAction("list_action_register", "action_get_school_by_province_code");
		assertEquals("北京大学", data("res_register_school_list").getStringArrayTwoDimensionalData()[0][2]);
	}

	/** json_string_to_object: the ticket list of the facade's own call. */
	@Test
	public void ticketListAsObject() throws Exception {
		// Three days after the current date, so the query is never for a past day, whenever the
		// test runs.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, 3);
		// The return value is not used. The result is read back from the store, where the facade's
		// own rule run put it.
		new TrainClientService().getTrainList(station("VNP", "北京南"), station("AOH", "上海虹桥"), date);
		TFLeftTicketResult result = (TFLeftTicketResult) data("res_ticket_list_result").getObjectData();
		assertEquals("G101", result.getData().get(0).getQueryLeftNewDTO().getStation_train_code());
	}

	/** string_to_string over the stand-in's register page: a regex, a part of it, and a regex that finds nothing. */
	@Test
	public void stringRules() throws Exception {
		// &quot; is an XML entity, so the first regex is 残疾军人 followed by any run of non-quote
		// characters. The expected result does not start with 残疾军人, so the second rule works on
		// the first rule's match: a parser's rules apply in order.
		String text = "<rules version=\"1\"><actionList key=\"t\"><action key=\"t\" resultType=\"string\" isPost=\"N\"><paramList>"
				+ "<param name=\"new_main\" value=\"http://kyfw.12306.cn\"/><param name=\"uri\" value=\"/otn/regist/init\"/></paramList><parserList>"
				+ "<parser storageKey=\"t_part\"><rule type=\"string_to_string\" order=\"string_regex\" value=\"残疾军人[^&quot;]*\"/>"
				+ "<rule type=\"string_to_string\" order=\"string_sub_length_with_index\" value=\"5,4\"/></parser>"
				+ "<parser storageKey=\"t_none\"><rule type=\"string_to_string\" order=\"string_regex\" value=\"no such text\"/></parser>"
				+ "</parserList></action></actionList></rules>";
		TFActionAdapter adapter = new TFActionAdapter();
		Xml.parse(text, new TFRulesParser(adapter));
		ActionItem action = adapter.get(0).getActionList().get(0);
		// The request is built from the action's own parameters, method and encoding flags.
		// netRequestBack then runs the action's parsers on the response.
		action.netRequestBack(new TFHtmlService().getDataFromService(
				new TFHtmlParams(action.paramList, action.getPost(), action.getParseEncode(), action.getIsEncode()), null, null));
		assertEquals("伤残人民", data("t_part").getStringData());
		// A regex that finds nothing still leaves an item under its key, typed DATA_ERROR, rather
		// than no item, which data() would reject.
		assertEquals(DataItem.DATA_ERROR, data("t_none").dataType);
	}

	/** A downloaded rules file lands where the start and the login screens look for it first. */
	@Test
	public void downloadedRulesAreTheCachedCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TFRulesService service = (TFRulesService) ServiceFactory.instance().createService(IService.RULE_XML);
		// The context is set before onDataParse, which writes under the application's cache
		// directory.
		service.setContext(app);
		String rules = "<rules version=\"9\"><config/></rules>";
		assertEquals("Success", service.onDataParse(-1, new ByteArrayInputStream(rules.getBytes(StandardCharsets.UTF_8))));
		// The cached file holds the downloaded text unchanged. The text is ASCII, so decoding it
		// as UTF-8 gives it back as it was.
		assertEquals(rules, new String(Files.readAllBytes(new File(app.getCacheDir(), "cacheruleika").toPath()), StandardCharsets.UTF_8));
	}

	/** A character whose bytes straddle the 4 KB read chunks stays whole. */
	@Test
	public void streamToStringKeepsCharactersAcrossChunks() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4095; i++) {
			text.append('a');
		}
		// In UTF-8 each 'a' is one byte, so 张 takes bytes 4095 to 4097. Its first byte ends a
		// 4096-byte chunk and its other two bytes start the next one.
		text.append("张三");
		assertEquals(text.toString(), HtmlUtils.streamToString(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8))));
	}

	private static DataItem data(String key) {
		DataItem item = DataItemStorage.instance.getDataItem(key);
		// A missing key fails the test with the key as the message, so later assertions never see
		// null.
		assertTrue(key, item != null);
		return item;
	}

	private static void put(String key, String value) {
		DataItem item = new DataItem();
		item.setStringData(value);
		DataItemStorage.instance.putDataItem(key, item);
	}

	private static LocationItem station(String code, String name) {
		LocationItem station = new LocationItem();
		station.setCode(code);
		station.setName(name);
		return station;
	}
}
