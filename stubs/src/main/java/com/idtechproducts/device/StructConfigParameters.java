// Stand-in for the IDTech reader SDK (device SDK): the profile an autoconfig run finds. It
// carries nothing here; a test passes a new one to autoConfigCompleted.
package com.idtechproducts.device;

public class StructConfigParameters {
}
