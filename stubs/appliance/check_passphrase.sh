#!/bin/sh
# Stand-in for /usr/iwss/check_passphrase.sh CERT KEY PASSPHRASE, the appliance's check of an
# uploaded certificate and its private key: DeployWizardReverseProxy takes its exit status and
# keeps the pair only where it is 0. It asks openssl: 0 where the passphrase opens the key and the
# key belongs to the certificate; 3 a certificate that openssl cannot read, 4 a key that the
# passphrase does not open, 5 a key of another certificate.
cert_key=$(openssl x509 -in "$1" -noout -pubkey 2>/dev/null) || exit 3
key=$(PASSPHRASE=$3 openssl pkey -in "$2" -passin env:PASSPHRASE -pubout 2>/dev/null) || exit 4
[ "$cert_key" = "$key" ] || exit 5
