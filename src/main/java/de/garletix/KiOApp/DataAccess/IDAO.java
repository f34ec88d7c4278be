/*
 * Shared contract: list every stored record, delete one by its integer id.
 */
package de.garletix.KiOApp.DataAccess;

import java.util.List;

public interface IDAO {
    List getAll();
    void delete(int entryId);
}
