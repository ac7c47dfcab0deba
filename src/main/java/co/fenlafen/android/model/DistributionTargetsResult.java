package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

/**
 * Wraps the area list in an object; the list may be null when absent.
 */
@Data
public class DistributionTargetsResult {
    /**
     * The list of distribution areas.
     */
    private List<Bounty.Distribution.Area> list;
}
