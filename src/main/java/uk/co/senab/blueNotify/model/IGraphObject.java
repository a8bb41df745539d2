/*
 * Shared contract for serializable records that expose a string ID and a name.
 */
package uk.co.senab.blueNotify.model;

import java.io.Serializable;

public interface IGraphObject extends Serializable {

	public String getId();

	public String getName();
}
