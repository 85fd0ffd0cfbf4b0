package io.github.jalvitra.offlinewebsearch.data.repositories
