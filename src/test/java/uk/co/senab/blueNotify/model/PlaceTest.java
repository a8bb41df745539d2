/*
 * Checks Place.parseList on a Graph search answer: entries under "data" that have a location
 * become Places with id, name, category and coordinates, an entry without a location is dropped,
 * and an empty data array yields null rather than an empty list.
 */
package uk.co.senab.blueNotify.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	@Test
	public void parsesAGraphSearchAnswer() throws Exception {
		JSONObject answer = new JSONObject("{\"data\":[" + "{\"id\":\"11\",\"name\":\"Cafe\",\"category\":\"Food\",\"location\":{\"latitude\":51.5,\"longitude\":-0.1}},"
				+ "{\"id\":\"12\",\"name\":\"No location\"}]}");
		List<Place> places = Place.parseList(answer);
		// the place without a location is dropped
		assertEquals(1, places.size());
		Place cafe = places.get(0);
		assertEquals("11", cafe.getId());
		assertEquals("Cafe", cafe.getName());
		assertEquals("Food", cafe.getCategory());
		// The 1e-9 tolerance compares the parsed doubles almost exactly, so any rounding in
		// parsing would fail.
		assertEquals(51.5, cafe.getLocation().getLatitude(), 1e-9);
		assertEquals(-0.1, cafe.getLocation().getLongitude(), 1e-9);
	}

	@Test
	public void anEmptyAnswerIsNoPlaces() throws Exception {
		assertNull(Place.parseList(new JSONObject("{\"data\":[]}")));
	}
}
