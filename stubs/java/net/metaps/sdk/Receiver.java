// Stand-in for the Metaps SDK's Receiver: told of points earned from an offer, or of an offer that failed.
package net.metaps.sdk;

public interface Receiver
{
	public boolean retrieve(int points, Offer offer);

	public boolean finalizeOnError(Offer offer);
}
