// Stand-in for Cumulus's FormImage.
package org.geysermc.cumulus.util;

public record FormImage(Type type, String data) {
    public enum Type { URL }
}
