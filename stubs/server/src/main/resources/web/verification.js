/* Trek stand-in OM verification script: a placeholder that does nothing. */
(function () { window.trekStandInVerification = true; })();
