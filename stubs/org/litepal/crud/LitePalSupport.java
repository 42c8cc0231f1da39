/*
 * Stand-in for LitePal's org.litepal.crud.LitePalSupport (LitePal is not served by Maven Central):
 * the base of every stored model. baseObjId is the row id the model is saved under (0 while it
 * has no row); it is transient so Gson leaves it out of exported JSON.
 */
package org.litepal.crud;

import org.litepal.ModelTable;

public class LitePalSupport {
    private transient long baseObjId;

    /** Inserts this model, or rewrites its row when it already has one; false if SQLite refuses. */
    public boolean save() {
        return ModelTable.save(this);
    }

    /** Deletes this model's row; the model then counts as not saved. */
    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = ModelTable.delete(getClass(), baseObjId);
        baseObjId = 0;
        return n;
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Makes the next save() write over the row with this id. */
    public void assignBaseObjId(int baseObjId) {
        this.baseObjId = baseObjId;
    }

    public void assignBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }
}
