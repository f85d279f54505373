package app.work;

import app.workmodel.ConstrainedWork;

/**
 * replace takes any Iterable of ConstrainedWork, not only a List.
 */
public interface ConstraintsHandler{
        public void replace(Iterable<ConstrainedWork> workSpecs);
        public void reset();
    }
