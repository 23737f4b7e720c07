// Stand-in for the EmvSwipe reader SDK (device SDK): a certification authority public key as the
// reader's CAPK callbacks hand it over. The project only names the type.
package com.bbpos.emvswipe;

public class CAPK {
}
