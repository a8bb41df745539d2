/*
 * An empty final class that declares no members.
 */
package uk.co.senab.blueNotify;

public final class MiscConstants {
}
