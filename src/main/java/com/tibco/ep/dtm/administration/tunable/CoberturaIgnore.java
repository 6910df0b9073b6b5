package com.tibco.ep.dtm.administration.tunable;

/**
 * This attribute is applied on methods and classes to hide the items from coverage metrics.
 */
public @interface CoberturaIgnore {
}
