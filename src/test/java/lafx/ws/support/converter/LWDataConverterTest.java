/*
 * Checks that LWDataConverter copies data both ways between LData or LMultiData and bean-style
 * entities. It fills entity properties from matching keys and reads them back one key per instance
 * field, leaving out static fields. Lists map to rows, and an extra boolean argument lets numeric
 * values fill String properties. A null entity is refused.
 */
package lafx.ws.support.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import org.junit.Test;

public class LWDataConverterTest {

	public static class User {
		/**
		 * A static field; converting to LData must leave it out.
		 */
		private static Object typeDesc = "axis";
		private String name;
		private int age;
		private long id;
		private double score;
		private float rate;
		private boolean active;
		/**
		 * Left null, yet its key must still appear after conversion.
		 */
		private Object memo;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public long getId() { return id; }
		public void setId(long id) { this.id = id; }
		public double getScore() { return score; }
		public void setScore(double score) { this.score = score; }
		public float getRate() { return rate; }
		public void setRate(float rate) { this.rate = rate; }
		/**
		 * This boolean getter uses the get prefix; Flag below covers the is prefix.
		 */
		public boolean getActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public Object getMemo() { return memo; }
		public void setMemo(Object memo) { this.memo = memo; }
	}

	/**
	 * Has an is getter and a static serialVersionUID, which must not become a key.
	 */
	public static class Flag implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private boolean on;

		public boolean isOn() { return on; }
		public void setOn(boolean on) { this.on = on; }
	}

	/**
	 * Has only a String property, for the numeric-to-String conversion.
	 */
	public static class Label {
		private String text;

		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
	}

	@Test
	public void entityAndLDataBothWays() {
		LData data = new LData("user");
		data.set("name", "Kim");
		data.setInt("age", 30);
		data.setBoolean("active", true);
		// Returns the passed instance filled in. Fields with no key in data, such as id and score,
		// keep their defaults.
		User user = (User) LWDataConverter.convertToEntity(data, new User());
		assertEquals("Kim", user.getName());
		assertEquals(30, user.getAge());
		assertTrue(user.getActive());

		user.setId(7L);
		user.setScore(1.5);
		user.setRate(0.5f);
		LData back = LWDataConverter.convertToLData(user);
		assertEquals("Kim", back.get("name"));
		// Primitive fields come back boxed as their wrapper types; for example, int 30 gives
		// Integer 30 and float 0.5f gives Float 0.5.
		assertEquals(Integer.valueOf(30), back.get("age"));
		assertEquals(Long.valueOf(7L), back.get("id"));
		assertEquals(Double.valueOf(1.5), back.get("score"));
		assertEquals(Float.valueOf(0.5f), back.get("rate"));
		assertEquals(Boolean.TRUE, back.get("active"));
		assertTrue(back.containsKey("memo"));
		assertFalse(back.containsKey("typeDesc"));

		LData number = new LData("label");
		number.setInt("text", 12);
		// With true as the third argument, the int 12 goes into the String property as "12".
		assertEquals("12", ((Label) LWDataConverter.convertToEntity(number, new Label(), true)).getText());
	}

	@Test
	public void rowsAndListBothWays() {
		// Each add call appends to that key's column, so Kim and 30 form row 0 and Lee and 40 form
		// row 1.
		LMultiData rows = new LMultiData("users");
		rows.addString("name", "Kim");
		rows.addInt("age", 30);
		rows.addString("name", "Lee");
		rows.addInt("age", 40);
		// Gives one User per row, two here, filled in row order.
		List users = LWDataConverter.convertToMultiEntity(rows, new User());
		assertEquals(2, users.size());
		assertEquals("Lee", ((User) users.get(1)).getName());
		assertEquals(40, ((User) users.get(1)).getAge());
		LMultiData labels = new LMultiData("labels");
		labels.addInt("text", 5);
		assertEquals("5", ((Label) LWDataConverter.convertToMultiEntity(labels, new Label(), true).get(0)).getText());

		LMultiData back = LWDataConverter.convertToLMultiData(users);
		assertEquals(2, back.keySize());
		assertEquals("Lee", back.getString("name", 1));
		assertEquals(Integer.valueOf(40), back.get("age", 1));
		// An empty list gives null rather than an empty LMultiData.
		assertNull(LWDataConverter.convertToLMultiData(new ArrayList()));
	}

	@Test
	public void isGetterAndStaticFieldOfEntities() {
		Flag flag = new Flag();
		flag.setOn(true);
		LData data = LWDataConverter.convertToLData(flag);
		assertEquals(Boolean.TRUE, data.get("on"));
		assertFalse(data.containsKey("serialVersionUID"));
		List flags = new ArrayList();
		flags.add(flag);
		// The is getter is also used when a list is turned into rows.
		assertEquals(Boolean.TRUE, LWDataConverter.convertToLMultiData(flags).get("on", 0));
	}

	@Test(expected = NullPointerException.class)
	public void nullEntityIsRefused() {
		// A null entity throws NullPointerException rather than creating a new instance.
		LWDataConverter.convertToEntity(new LData("user"), null);
	}
}
