/*
 * Stand-in for the IGAWorks adbrix interface's cohort names (com.igaworks.adbrix.interfaces.ADBrixInterface).
 */
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {
    enum CohortVariable { COHORT_1, COHORT_2, COHORT_3 }
}
