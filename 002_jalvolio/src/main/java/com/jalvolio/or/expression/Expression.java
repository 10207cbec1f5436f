package com.jalvolio.or.expression;

import com.jalvolio.or.Persistent;

/**
 * A condition on a persistent object, as used by queries.
 */
@FunctionalInterface
public interface Expression
{
    /**
     * @param object The object to test.
     * @return Whether the object meets the condition.
     */
    boolean evaluate(Persistent object);

    /**
     * @param other A second condition.
     * @return A condition met when both this one and the other are met.
     */
    default Expression and(Expression other)
    {
        return object -> evaluate(object) && other.evaluate(object);
    }
}
