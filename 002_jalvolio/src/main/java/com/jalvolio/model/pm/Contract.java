package com.jalvolio.model.pm;

import com.jalvolio.or.Persistent;

/**
 * A contract that a project works towards.
 */
public class Contract
    extends Persistent
{
}
