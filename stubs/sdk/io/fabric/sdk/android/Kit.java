// Stand-in for the Fabric SDK, which no registry serves: kits do nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
