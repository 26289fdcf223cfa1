/*
 * Contract for a source that returns a list of items.
 */
package com.cm.sjy.provider;

import java.util.List;

public interface AbstructProvider {

    List<?> getList();
}
