package uk.co.senab.blueNotify.model;

import java.io.Serializable;

public class Post$PostTag implements Serializable {

	private static final long serialVersionUID = -766717642140967587L;

	public String text, link;

	public int start = -1, end = -1;

}
