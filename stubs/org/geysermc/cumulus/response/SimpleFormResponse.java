// Stand-in for Cumulus's SimpleFormResponse.
package org.geysermc.cumulus.response;

public record SimpleFormResponse(int clickedButtonId) {}
