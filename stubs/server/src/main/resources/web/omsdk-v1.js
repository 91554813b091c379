/* Trek stand-in OM SDK service script: a placeholder, not the real OM SDK. */
(function () { window.trekStandInOmSdk = { version: "stand-in-1" }; })();
