package app.work;

import androidx.work.impl.model.WorkSpec;

/**
 * replace takes any Iterable of WorkSpec, not only a List.
 */
public interface ConstraintsHandler{
        public void replace(Iterable<WorkSpec> workSpecs);
        public void reset();
    }
