/*
 * A serializable city whose number is a boxed Integer, so an unset number reads as null rather
 * than 0.
 */
package com.nornelio.entity;

import java.io.Serializable;

/**
 * 城市：名称和编号（城市 id）。
 */
public class City implements Serializable {

	private String Name;

	private Integer Number;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public Integer getNumber() {
		return Number;
	}

	public void setNumber(Integer number) {
		Number = number;
	}

}
