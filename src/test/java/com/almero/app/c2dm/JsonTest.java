package com.almero.app.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.almero.app.c2dm.util.json.C2DMJsonParser;
import com.almero.app.c2dm.util.json.C2DMJsonSerializer;
import com.almero.app.c2dm.util.json.JSONParser;
import com.almero.app.c2dm.util.json.JSONRpcParser;
import com.almero.app.c2dm.util.json.JSONRpcSerializer;
import com.almero.app.c2dm.util.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

	@Test
	public void nestedValuesRoundTripAsListsAndMaps() throws Exception {
		HashMap<String, Object> inner = new HashMap<String, Object>();
		inner.put("flags", new ArrayList<Object>(Arrays.asList(true, JSONObject.NULL, 3L)));
		HashMap<String, Object> message = new HashMap<String, Object>();
		message.put("inner", inner);
		message.put("list", new ArrayList<Object>(Arrays.asList(1, "two", new ArrayList<Object>())));
		message.put("dropped", null);

		Object parsed = JSONParser.executeParser(JSONSerializer.executeSerializer(message));
		HashMap<?, ?> map = (HashMap<?, ?>) parsed;
		assertFalse(map.containsKey("dropped"));
		assertEquals(Arrays.asList(1, "two", new ArrayList<Object>()), map.get("list"));
		List<?> flags = (List<?>) ((HashMap<?, ?>) map.get("inner")).get("flags");
		assertEquals(true, flags.get(0));
		assertSame(JSONObject.NULL, flags.get(1));
	}

	@Test
	public void ampersandsAreEncodedEverywhere() throws Exception {
		assertEquals("\"a%26b\"", JSONSerializer.executeSerializer("a&b"));

		C2DMJsonSerializer serializer = new C2DMJsonSerializer("c2dm.push");
		serializer.setParams("tags", new ArrayList<Object>(Arrays.asList("news&sports")));
		serializer.setParams("title", "Q&A");
		serializer.setParams("none", JSONObject.NULL);
		String json = serializer.getString();
		assertFalse(json.contains("&"));

		C2DMJsonParser parser = new C2DMJsonParser(json);
		assertEquals("c2dm.push", parser.getMethod());
		assertEquals("Q%26A", parser.getParamsValue("title"));
		assertEquals(Arrays.asList("news%26sports"), parser.getParamsValue("tags"));
		assertSame(JSONObject.NULL, parser.getParamsValue("none"));
		assertEquals(3, parser.getParamsSize());
	}

	private static void assertRejected(Object value) {
		try {
			JSONSerializer.executeSerializer(value);
			fail("accepted " + value);
		} catch (JSONException expected) {
		}
	}

	@Test
	public void serializersRejectOtherTypes() throws Exception {
		assertRejected(null);
		assertRejected(1.5f);
		assertRejected(new LinkedList<Object>());
		assertRejected(new ArrayList<Object>(Arrays.asList((short) 1)));
		HashMap<Object, Object> numberKey = new HashMap<Object, Object>();
		numberKey.put(1, "one");
		assertRejected(numberKey);

		C2DMJsonSerializer serializer = new C2DMJsonSerializer("m");
		serializer.setParams("f", 1.5f);
		try {
			serializer.getString();
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void getValueFindsTopLevelKeysBeforeNestedOnes() throws Exception {
		assertEquals(2, new JSONParser("{\"a\":{\"id\":1},\"id\":2}").getValue("id"));
		assertEquals(1, new JSONParser("[3,{\"a\":{\"id\":1}}]").getValue("id"));
		assertSame(JSONObject.NULL, new JSONParser("{\"id\":null,\"a\":{\"id\":1}}").getValue("id"));
		assertEquals(null, new JSONParser("{\"a\":{}}").getValue("id"));
		for (String wrong : new String[] { "{}", "[]", "\"ERR_NO_MSG\"" }) {
			try {
				new JSONParser(wrong).getValue("id");
				fail(wrong);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void jsonRpcReadsWhatItWritesAndOneLevelDeep() throws Exception {
		JSONRpcSerializer serializer = new JSONRpcSerializer("c2dm.push.check");
		serializer.setParams("guid", "g-1");
		serializer.setParams("ids", new ArrayList<Object>(Arrays.asList(1, 2)));
		JSONRpcParser written = new JSONRpcParser(serializer.getString());
		assertEquals("c2dm.push.check", written.getMethod());
		assertEquals("g-1", written.getParamsValue("guid"));
		assertEquals(Arrays.asList(1, 2), written.getParamsValue("ids"));

		JSONRpcParser parser = new JSONRpcParser("{\"method\":\"c2dm.push\",\"params\":{\"o\":{\"k\":[1]},\"e\":[]}}");
		assertEquals("c2dm.push", parser.getMethod());
		assertTrue(((HashMap<?, ?>) parser.getParamsValue("o")).get("k") instanceof JSONArray);
		assertEquals(null, parser.getParamsValue("e"));
	}

	@Test
	public void emptyParamsHaveNoNames() throws Exception {
		C2DMJsonParser c2dm = new C2DMJsonParser("{\"methodName\":\"m\",\"params\":{}}");
		assertEquals(0, c2dm.getParamsSize());
		assertEquals(null, c2dm.getParamsName());
		JSONRpcParser rpc = new JSONRpcParser("{\"method\":\"m\",\"params\":{}}");
		assertEquals(0, rpc.getParamsSize());
		assertEquals(null, rpc.getParamsName());
	}
}
