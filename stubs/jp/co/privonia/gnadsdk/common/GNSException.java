// Stands in for the ad SDK's GNSException: an ad error.
package jp.co.privonia.gnadsdk.common;

public class GNSException extends Exception {
}
