/*
 * Evaluates a numeric condition over a set of counters. Each counter is paired with an arithmetic
 * operation, and the counter values are folded left to right starting from zero. The result is
 * then compared with a fixed threshold using the chosen condition.
 */
package cmg.services.drainer;

import cmg.services.counter.Counter;

import java.util.ArrayList;
import java.util.List;

public class CounterCondition {
    private final List<Counter> counters = new ArrayList<>();
   
    private final List<Operation> operations = new ArrayList<>();

    private final Condition condition;
    
    private final long value;

    public CounterCondition(Condition condition, long value) {
        this.condition = condition;
        this.value = value;        
    }

    /**
     * A null counter or operation is silently ignored, which keeps both lists the same length so
     * that index i pairs counter i with operation i.
     */
    public void addCounter(Counter counter, Operation operation) {
        if (null != counter && null != operation) {
            counters.add(counter);
            operations.add(operation);
        }
    }

    /**
     * Example: ADD 10, SUBTRACT 3, MULTIPLY 2 gives ((0+10)-3)*2 = 14. Because the fold starts at
     * 0, a leading MULTIPLY or DIVIDE leaves the result at 0.
     */
    public long getCurrentResult() {
        long result = 0;
        for (int i=0; i<counters.size(); i++) {
            long thisValue = counters.get(i).getValue();
            switch (operations.get(i)) {
            case ADD: {
                    result = result + thisValue;
                    break;
                }
            case SUBTRACT: {
                    result = result - thisValue;
                    break;
                }
            case DIVIDE: {
                    // A zero divisor skips this step and leaves the result unchanged.
                    if (0 != thisValue) {
                        result = result / thisValue;
                    }
                    break;
                }
            case MULTIPLY: {
                    result = result * thisValue;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Reads the counters afresh on each call. With value 5, a result of 14 fulfils only
     * GREATER_THEN.
     */
    public boolean isFulfilled() {
        long result = getCurrentResult();
        switch (condition) {
        case LESS_THEN: {
            if (result < value) {
                return true;
            }
            break;
        }
        case EQUALS_TO: {
            if (result == value) {
                return true;
            }
            break;
        }
        case GREATER_THEN: {
            if (result > value) {
                return true;
            }
            break;
        }
        }

        return false;
    }
}
