/*
 * Collects map services to add and to remove, plus a replaceExisting flag, for one layer change.
 * add, remove and setReplaceExisting return this, so a change can be built in one chained
 * expression.
 */
package pl.welvero.imapmobile.common.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.welvero.imapmobile.model.data.MapService;

public class ChangeLayersEvent {

    private final List<MapService> add;

    private final List<MapService> remove;

    private boolean replaceExisting;

    public ChangeLayersEvent() {
        add = new ArrayList<>();
        remove = new ArrayList<>();
        replaceExisting = false;
    }

    /**
     * Services are appended in argument order and duplicates are kept. getAdd and getRemove return
     * these same lists, not copies.
     */
    public ChangeLayersEvent add(MapService... mapServices) {
        Collections.addAll(add, mapServices);
        return this;
    }

    public ChangeLayersEvent remove(MapService... mapServices) {
        Collections.addAll(remove, mapServices);
        return this;
    }

    public List<MapService> getAdd() {
        return add;
    }

    public List<MapService> getRemove() {
        return remove;
    }

    public boolean isReplaceExisting() {
        return replaceExisting;
    }

    public ChangeLayersEvent setReplaceExisting(boolean replaceExisting) {
        this.replaceExisting = replaceExisting;
        return this;
    }
}
